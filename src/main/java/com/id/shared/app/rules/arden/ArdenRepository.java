/*
 * Rule store keyed by title; add, update and delete report success as booleans.
 */
package com.id.shared.app.rules.arden;

public interface ArdenRepository {

    public boolean addRule(ArdenRule rule);

    public ArdenRule getRule(String title);

    public boolean updateRule(ArdenRule rule);

    public boolean deleteRule(String title);
}
