/*
 * Subtypes HdfsSquid without adding members and carries a MultitableMapping named DS_SQUID, with
 * empty pk and desc.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.HdfsSquid;

@MultitableMapping(pk = "", name = "DS_SQUID", desc = "")
public class TrainingFileSquid extends HdfsSquid {
}
