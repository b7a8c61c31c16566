package com.jalvibex.library;

import android.content.Context;

import com.jalvibex.library.resourcestore.PreferenceStore;
import com.jalvibex.library.util.FastFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's backup can bring the library's data from another install. This install's id lives in
 * the no-backup folder; preferences with another id came from a backup, and that data is dropped
 * before anything is sent from it.
 */
public final class BackupHelper {
    private static final String INSTALL_ID_FILE = "jalvibex_install_id";

    private BackupHelper() {
    }

    private static synchronized String installId() {
        Context context = AppContext.get();
        if (context == null) {
            return null;
        }
        File file = new File(context.getNoBackupFilesDir(), INSTALL_ID_FILE);
        String id = file.exists() ? FastFileUtils.readString(file, StandardCharsets.UTF_8) : null;
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            try {
                FastFileUtils.writeString(file, id, StandardCharsets.UTF_8, false);
            } catch (Exception e) {
                Logger.error("BackupHelper", "Failed to write the install id", e);
            }
        }
        return id.trim();
    }

    /**
     * Stored preferences exist and belong to another install.
     */
    public static boolean needsRestore(PreferenceStore preferences) {
        if (preferences == null) {
            return false;
        }
        String stored = preferences.getInstallId();
        String current = installId();
        return stored != null && current != null && !stored.equals(current);
    }

    public static boolean hasBackup(JalvibexCore core) {
        return needsRestore(core.getPreferences());
    }

    /**
     * Drops the data of the other install and claims the preferences for this one.
     */
    public static void restoreBackup(JalvibexCore core) {
        core.getDataStore().clearData();
        core.getPreferences().clean();
        clearBackup(core);
    }

    public static void clearBackup(JalvibexCore core) {
        String current = installId();
        if (current != null && core.getPreferences() != null) {
            core.getPreferences().setInstallId(current);
        }
    }
}
