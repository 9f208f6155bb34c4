/*
 * Marks a squid row in DS_SQUID as an annotation squid by setting its type to
 * DSObjectType.ANNOTATION on construction.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Annotation squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class AnnotationSquid extends DataSquid {

    public AnnotationSquid() {
        setType(DSObjectType.ANNOTATION.value());
    }
}
