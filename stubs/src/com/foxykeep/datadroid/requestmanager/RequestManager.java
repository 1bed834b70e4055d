package com.foxykeep.datadroid.requestmanager;

/**
 * Stand-in for DataDroid's RequestManager: the empty base class of NoctRequestManager, which does
 * all the work of building service intents and receiving their results itself.
 */
public abstract class RequestManager {

    /**
     * Empty here, unlike DataDroid's constructor, which takes a context and a service class.
     */
    protected RequestManager() {
    }
}
