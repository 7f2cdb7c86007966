/*
 * Thread that starts a group of IBaseThread workers under one module id and stops them all if the
 * group fails. run calls startModule, which gives each worker moduleId before starting it and then
 * sets active. It then checks isActive, which waits on each worker and clears active as soon as
 * one is down. On an exception or any inactive worker, stopModule stops every worker. Module
 * properties are system properties whose keys carry the module id as a prefix.
 */
package com.zalvafen.mp.client;

import java.util.ArrayList;
import java.util.List;

public class BaseModule extends Thread {

    protected String moduleId;

    protected boolean active = false;

    /**
     * Workers must be added through getThreadList before the module thread starts; startModule
     * only walks this list.
     */
    protected List<IBaseThread> threadList = new ArrayList<IBaseThread>();

    @Override
    public void run() {
        try {
            startModule();
        } catch (Exception e) {
            active = false; //if exception, set it false.
        } finally {
            if (!isActive()) {
                stopModule(); //if not set active, will stop module by myself.
            }
        }
    }

    public void startModule() {
        for (IBaseThread thread : threadList) {
            thread.setModuleId(moduleId);
            thread.startThread();
        }
        active = true;
    }

    public void stopModule() {
        for (IBaseThread thread : threadList) {
            thread.stopThread();
        }
        active = false;
    }

    public boolean isActive() {
        if (!active) {
            return false;
        }
        for (IBaseThread thread : threadList) {
            if (!thread.isActive()) {
                // Clearing the flag here means later calls return false at once, until startModule
                // runs again.
                return active = false;
            }
        }
        return active;
    }

    public String getModuleProperty(String name) {
        // With moduleId "smgp" and name "port" this reads the key "smgp.port". A null moduleId
        // yields the key "null.port".
        return System.getProperty(moduleId + "." + name);
    }

    public String getModuleProperty(String name, String defValue) {
        return System.getProperty(moduleId + "." + name, defValue);

    }

    protected String getLicenseProperty(String key) {
        return System.getProperty(key);
    }


    protected String getProperty(String name) {
        return System.getProperty(name);
    }


    public void logErrorNeedParam(String propName) {
    }

    public void logErrorNeedCommParam(String propName) {
    }

    public List<IBaseThread> getThreadList() {
        return threadList;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
