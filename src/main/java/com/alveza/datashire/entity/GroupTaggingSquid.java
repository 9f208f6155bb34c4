/*
 * A DataSquid of the GROUPTAGGING type in DS_SQUID with no fields of its own; its constructor only
 * sets the type.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

@MultitableMapping(
	name = {"DS_SQUID"},
	pk = "ID",
	desc = ""
)
public class GroupTaggingSquid extends DataSquid {

    public GroupTaggingSquid() {
        super.setType(DSObjectType.GROUPTAGGING.value());
    }

}
