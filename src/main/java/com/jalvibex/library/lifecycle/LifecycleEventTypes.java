package com.jalvibex.library.lifecycle;

public enum LifecycleEventTypes {
    Launched,
    Started,
    Stopped,
    RelaunchedAfterCrash,
    BeforeReportShown,
    AfterReportShown,
    BeforeFeedbackShown,
    AfterFeedbackShown
}
