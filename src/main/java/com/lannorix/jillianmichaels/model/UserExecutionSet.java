/*
 * ORMLite entity for one set within a user's execution: a magnitude in given units, multiplier,
 * ordering position, rest and cadence key. Every row must reference its owning execution.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserExecutionSet extends MemeObject {

    @DatabaseField
    public Integer magnitude;

    @DatabaseField
    public String units;

    @DatabaseField
    public Integer multiplier;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public Integer rest;

    @DatabaseField
    public Long cadence_key;

    @DatabaseField(canBeNull = false, foreign = true)
    public UserExecution execution;
}
