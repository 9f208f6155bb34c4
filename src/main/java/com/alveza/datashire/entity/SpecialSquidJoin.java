/*
 * Bundles the SquidJoin, SquidLink and StageSquid from one join operation into a single return
 * value. It only holds references, and any part never set stays null, so callers must check each
 * before use.
 */
package com.alveza.datashire.entity;

/**
 * Result of creating or updating a join: the join, the squid link it made and the stage squid it changed.
 */
public class SpecialSquidJoin {
    private SquidJoin squidJoin;
    private SquidLink squidLink;
    private StageSquid stageSquid;

    public SquidJoin getSquidJoin() {
        return squidJoin;
    }

    public void setSquidJoin(SquidJoin squidJoin) {
        this.squidJoin = squidJoin;
    }

    public SquidLink getSquidLink() {
        return squidLink;
    }

    public void setSquidLink(SquidLink squidLink) {
        this.squidLink = squidLink;
    }

    public StageSquid getStageSquid() {
        return stageSquid;
    }

    public void setStageSquid(StageSquid stageSquid) {
        this.stageSquid = stageSquid;
    }

}
