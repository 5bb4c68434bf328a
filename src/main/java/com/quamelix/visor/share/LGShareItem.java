/*
 * Holds what the sharers read about an edition: the text and description as they were set, and a
 * cover link that is built each time it is asked for, from the edition id and the PDF timestamp.
 */
package com.quamelix.visor.share;

import com.quamelix.visor.utils.LGStringUtils;

/**
 * What is shared about an edition: its text, description and cover link.
 */
public class LGShareItem {

    private String text;
    private int idEdicion;
    private String description;
    private String fechaPDFTimestamp;

    public String getText() {
        return text;
    }

    public void setText(String theText) {
        text = theText;
    }

    public void setIdEdicion(int theIdEdicion) {
        idEdicion = theIdEdicion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String theDescription) {
        description = theDescription;
    }

    public void setFechaPDFTimestamp(String theFechaPDFTimestamp) {
        fechaPDFTimestamp = theFechaPDFTimestamp;
    }

    /**
     * The link to the edition's cover.
     */
    public String getImageUrl() {
        // Built from the current field values, so setIdEdicion and setFechaPDFTimestamp must run
        // first; otherwise the id is 0 and the timestamp is null.
        return LGStringUtils.getImagenTapaThumb(idEdicion, fechaPDFTimestamp, 1);
    }
}
