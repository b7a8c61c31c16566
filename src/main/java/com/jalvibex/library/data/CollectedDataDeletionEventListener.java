package com.jalvibex.library.data;

public interface CollectedDataDeletionEventListener {
    void onDataDeleted(boolean deleted);
}
