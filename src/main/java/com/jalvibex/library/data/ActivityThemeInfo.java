package com.jalvibex.library.data;

public class ActivityThemeInfo {
    public boolean IsWindowFloating;
    public boolean IsWindowTranslucent;
}
