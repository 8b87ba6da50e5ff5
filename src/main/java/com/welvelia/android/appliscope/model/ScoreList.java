/*
 * BaseList of Score items; addScores drops addItems' duplicate flag, and offset 0 replaces the
 * list.
 */
package com.welvelia.android.appliscope.model;

public final class ScoreList extends BaseList {
    public final void addScores(Score[] scores, int offset, boolean ordered) {
        super.addItems(scores, offset, ordered);
    }

    public final Score[] getScores() {
        return super.toArray(new Score[this.size()]);
    }
}
