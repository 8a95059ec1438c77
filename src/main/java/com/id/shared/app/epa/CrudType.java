package com.id.shared.app.epa;

/**
 * Diese Enumeration gibt an was aus einer EPA gelesen wurde oder was mit den Daten in der EPA
 * geschehen ist.
 */
public enum CrudType {
    /**
     * Each constant carries a fixed name prefix ending in an underscore, returned by getPrefix.
     */
    CREATED("Create_"), UPDATED("Update_"), DELETED("Delete_"), DELETING("Deleting_"), READ("Read_");

    private String prefix;

    CrudType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
