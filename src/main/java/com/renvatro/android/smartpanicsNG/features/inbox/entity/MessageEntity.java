package com.renvatro.android.smartpanicsNG.features.inbox.entity;

/** A row of the inbox search: id, titulo, mensaje, fecha, leido (0 = unread). */
public class MessageEntity {
    private int id;
    private String titulo;
    private String mensaje;
    private String fecha;
    private int leido;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getFecha() {
        return fecha;
    }

    public boolean isLeido() {
        return leido != 0;
    }
}
