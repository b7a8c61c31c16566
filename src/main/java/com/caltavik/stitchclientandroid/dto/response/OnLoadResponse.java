/*
 * Gathers several pieces of on-load data into one object of plain fields with getters and setters,
 * so callers read one result instead of several. Because it extends StitchCallback, each instance
 * is built with a StitchServiceManager and a tag, and both go straight to the superclass. Nothing
 * here checks or links the fields, and every field starts null until its setter runs.
 */
package com.caltavik.stitchclientandroid.dto.response;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.Program;
import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

/**
 * The onload JSON has many different pieces and this is how we combine them all together into one single object
 *
 */

public class OnLoadResponse extends StitchCallback {
    private String accountRef;
    private String articlePreferences;
    private List<String> channels;
    private List<Contact> cisContacts;
    /**
     * Set separately from cisContacts; nothing here keeps the two lists in step or checks that one
     * is a subset of the other.
     */
    private List<Contact> primaryCisContacts;
    private Contacts contacts;
    /**
     * Typed as a bare Object, so callers must inspect or cast it themselves; no structure is
     * assumed for it here.
     */
    private Object dndDefaults;
    private List<Enrollment> eligibleEnrollments;
    private List<Enrollment> enrollments;
    private List<Program> programs;
    /**
     * Boxed Integer, so it stays null when never set, and unboxing it into an int without a null
     * check would throw.
     */
    private Integer notifiAccountArticleId;
    private String eBillProgram;

    /**
     * Only forwards the manager and tag to StitchCallback; no field is set here, so each list and
     * value starts null.
     */
    public OnLoadResponse(StitchServiceManager mStitchServiceManager, String tag) {
        super(mStitchServiceManager, tag);
    }

    public String getAccountRef() {
        return accountRef;
    }

    public void setAccountRef(String accountRef) {
        this.accountRef = accountRef;
    }

    public String getArticlePreferences() {
        return articlePreferences;
    }

    public void setArticlePreferences(String articlePreferences) {
        this.articlePreferences = articlePreferences;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public List<Contact> getCisContacts() {
        return cisContacts;
    }

    public void setCisContacts(List<Contact> cisContacts) {
        this.cisContacts = cisContacts;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public Object getDndDefaults() {
        return dndDefaults;
    }

    public void setDndDefaults(Object dndDefaults) {
        this.dndDefaults = dndDefaults;
    }

    public List<Enrollment> getEligibleEnrollments() {
        return eligibleEnrollments;
    }

    public void setEligibleEnrollments(List<Enrollment> eligibleEnrollments) {
        this.eligibleEnrollments = eligibleEnrollments;
    }

    public List<Enrollment> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<Enrollment> enrollments) {
        this.enrollments = enrollments;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public List<Contact> getPrimaryCisContacts() {
        return primaryCisContacts;
    }

    public void setPrimaryCisContacts(List<Contact> primaryCisContacts) {
        this.primaryCisContacts = primaryCisContacts;
    }

    public Integer getNotifiAccountArticleId() {
        return notifiAccountArticleId;
    }

    public void setNotifiAccountArticleId(Integer notifiAccountArticleId) {
        this.notifiAccountArticleId = notifiAccountArticleId;
    }

    /**
     * The accessor names keep the field's spelling with a lower-case e, so callers must use
     * seteBillProgram and geteBillProgram exactly as written.
     */
    public void seteBillProgram(String eBillProgram) {
        this.eBillProgram = eBillProgram;
    }

    public String geteBillProgram() {
        return eBillProgram;
    }
}
