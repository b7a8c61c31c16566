package com.jalvibex.library.data;

/**
 * Kind of a report: one the user filed, an uncaught crash, or a handled error logged from code.
 */
public enum IssueType {
    Bug,
    Crash,
    Error
}
