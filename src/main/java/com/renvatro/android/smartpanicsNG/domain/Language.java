/*
 * Immutable pair of a display name and a language code, both fixed at construction.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class Language {
    private final String name;
    private final String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
