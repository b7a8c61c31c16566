/*
 * Carries a section's two layout ids from the builder into the Section constructor, which reads
 * these package-private fields directly.
 */
package com.caltavik.notifiui.ui.adapter;

/**
 * The layouts of a section: its header row (0 for none) and its item rows.
 */
public class SectionParameters {
    final int headerResourceId;
    final int itemResourceId;

    private SectionParameters(Builder builder) {
        headerResourceId = builder.headerResourceId;
        itemResourceId = builder.itemResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Fields left unset stay 0, so a section built without headerResourceId has no header.
         */
        private int headerResourceId;
        private int itemResourceId;

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public SectionParameters build() {
            // Each build returns a new object from the builder's current values, so one builder
            // can produce several.
            return new SectionParameters(this);
        }
    }
}
