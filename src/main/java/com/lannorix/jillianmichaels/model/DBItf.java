/*
 * Declares how a persisted model object gives access to its helper, its creation step and its
 * ORMLite DAO keyed by Integer.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.RuntimeExceptionDao;

interface DBItf {

    <T extends DBObject> T helper();
    /**
     * Create a persisted obj
     */
    <T extends DBObject> boolean create();

    RuntimeExceptionDao<? extends DBObject, Integer> getDao();
}
