/*
 * Holds a language label and its id in public fields; the no-argument constructor leaves both
 * null.
 */
package com.selnolin.lensuncustomizpro.bean;

public class LanguageBean {

    public String language;
    public String id;

    public LanguageBean() {
    }

    public LanguageBean(String language, String id) {
        this.language = language;
        this.id = id;
    }
}
