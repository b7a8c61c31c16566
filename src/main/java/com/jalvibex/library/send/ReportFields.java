package com.jalvibex.library.send;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.contracts.types.IssueSeverity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class containing fields which will be attached to the
 * bug report.
 */
public class ReportFields
{
    /**
     * Holds the user-facing fields of a report. Labels and severity are stored as passed, with no
     * copy and no null check.
     */
    private String mSummary;

    private String mDescription;

    private ArrayList<String> mLabels;

    private IssueSeverity mSeverity;

    /**
     * Construct bug report fields without predefined parameters
     * and default severity.
     */
    public ReportFields()
    {
        mSummary = "";
        mDescription = "";
        // The default label list holds one empty string, not zero entries.
        mLabels = new ArrayList<String>(Arrays.asList(""));
        // The default severity is read from the library settings, so the library must be
        // launched before construction.
        mSeverity = JalvibexCore.get().getSettings().getDefaultSeverity();
    }

    /**
     * Construct bug report fields with the specified summary
     * and default severity.
     * @param summary summary associated with bug report
     */
    public ReportFields(String summary)
    {
        mSummary = summary;
        mDescription = "";
        mLabels = new ArrayList<String>(Arrays.asList(""));
        mSeverity = JalvibexCore.get().getSettings().getDefaultSeverity();
    }

    /**
     * Construct bug report fields with the specified summary and
     * decription and default severity.
     * @param summary summary associated with bug report
     * @param description description associated with bug report
     */
    public ReportFields(String summary, String description)
    {
        mSummary = summary;
        mDescription = description;
        mLabels = new ArrayList<String>(Arrays.asList(""));
        mSeverity = JalvibexCore.get().getSettings().getDefaultSeverity();
    }

    /**
     * Construct bug report fields with the specified summary, decription
     * and list of labels and default severity.
     * @param summary summary associated with bug report
     * @param description description associated with bug report
     * @param labels list of labels associated with bug
     */
    public ReportFields(String summary,
                        String description,
                        ArrayList<String> labels)
    {
        mSummary = summary;
        mDescription = description;
        // The caller's list is stored by reference; later changes to it show up in the report.
        mLabels = labels;
        mSeverity = JalvibexCore.get().getSettings().getDefaultSeverity();
    }

    /**
     * Construct bug report fields with the specified summary, decription
     * list of labels and severity.
     * @param summary summary associated with bug report
     * @param description description associated with bug report
     * @param labels list of labels associated with bug
     * @param severity severity associated with bug
     */
    public ReportFields(String summary,
                        String description,
                        ArrayList<String> labels,
                        IssueSeverity severity)
    {
        mSummary = summary;
        mDescription = description;
        mLabels = labels;
        // Severity is taken as given and may be null.
        mSeverity = severity;
    }

    /**
     * Provides summary to be attached to bug report.
     * @return summary associated with bug report
     */
    public String getSummary() { return mSummary; }

    /**
     * Provides description to be attached to bug report.
     * @return description associated with bug report
     */
    public String getDescription() { return mDescription; }

    /**
     * Provides labels to be attached to bug report.
     * @return list of labels associated with bug
     */
    public ArrayList<String> getLabels() { return mLabels; }

    /**
     * Provides severity to be attached to bug report.
     * @return severity associated with bug
     */
    public IssueSeverity getSeverity() { return mSeverity; }

    /**
     * Sets summary to be attached to bug report.
     * @param summary summary associated with bug report
     */
    public void setSummary(String summary) { mSummary = summary; }

    /**
     * Sets description to be attached to bug report.
     * @param description description associated with bug report
     */
    public void setDescription(String description) { mDescription = description;}

    /**
     * Sets labels to be attached to bug report.
     * @param labels list of labels associated with bug
     */
    public void setLabels(ArrayList<String> labels) { mLabels = labels; }

    /**
     * Sets severity to be attached to bug report.
     * @param severity severity associated with bug
     */
    public void setSeverity(IssueSeverity severity) { mSeverity = severity; }
}
