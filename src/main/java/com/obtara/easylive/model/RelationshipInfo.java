/*
 * Serializable holder for relationship data: a level, a score and an anchor head photo, all as
 * strings, plus a nested RelationshipList of tasks. No parsing takes place, so the level and score
 * stay as text. The nested list is whatever object the setter or deserializer supplied, possibly
 * null.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class RelationshipInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String relationshiplevel;
    private String relationshipscore;
    private String anchorheadphoto;
    /**
     * The task object carries its own titles and list; this class only holds the reference to it.
     */
    private RelationshipList myrelationshiptasklist;

    public String getRelationshiplevel() {
        return relationshiplevel;
    }

    public void setRelationshiplevel(String relationshiplevel) {
        this.relationshiplevel = relationshiplevel;
    }

    public String getRelationshipscore() {
        return relationshipscore;
    }

    public void setRelationshipscore(String relationshipscore) {
        this.relationshipscore = relationshipscore;
    }

    public String getAnchorheadphoto() {
        return anchorheadphoto;
    }

    public void setAnchorheadphoto(String anchorheadphoto) {
        this.anchorheadphoto = anchorheadphoto;
    }

    public RelationshipList getMyrelationshiptasklist() {
        return myrelationshiptasklist;
    }

    public void setMyrelationshiptasklist(RelationshipList myrelationshiptasklist) {
        this.myrelationshiptasklist = myrelationshiptasklist;
    }
}
