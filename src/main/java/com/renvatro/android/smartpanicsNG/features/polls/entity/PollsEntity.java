package com.renvatro.android.smartpanicsNG.features.polls.entity;

import java.util.ArrayList;
import java.util.List;

/** The answer of the polls search; total = number of matching polls. */
public class PollsEntity {
    private int total;
    private List<PollEntity> rows;

    public int getTotal() {
        return total;
    }

    public List<PollEntity> getRows() {
        return rows != null ? rows : new ArrayList<>();
    }
}
