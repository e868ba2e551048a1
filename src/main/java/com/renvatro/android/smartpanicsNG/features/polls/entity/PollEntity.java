package com.renvatro.android.smartpanicsNG.features.polls.entity;

/** A row of the polls search: id, titulo. */
public class PollEntity {
    private int id;
    private String titulo;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }
}
