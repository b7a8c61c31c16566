/*
 * Converts positions between a section's own numbering and the whole adapter.
 */
package com.caltavik.notifiui.ui.adapter;

interface SectionPositionIdentifier {
    int getHeaderPosition();

    int getFooterPosition();

    int getSectionPosition();

    int getPositionInAdapter(int positionInSection);

    int getPositionInSection(int positionInAdapter);
}
