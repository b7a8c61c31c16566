package com.jalvibex.library.kill;

/**
 * Stands for a previous run of the app that ended without a crash report.
 */
public class JalvibexProcessExitException extends Exception {
    public JalvibexProcessExitException() {
        super("The app's previous process exited unexpectedly");
    }
}
