/*
 * Base worker thread that BaseModule starts, stops and checks through IBaseThread. startThread
 * raises starting before the thread runs. isActive blocks until starting is cleared and then
 * reports active.
 */
package com.zalvafen.mp.client;

public class BaseThread extends Thread implements IBaseThread {
    protected volatile boolean active;

    protected volatile boolean starting;

    protected String moduleId;

    @Override
    public void startThread() {
        starting = true;
        start();
    }

    @Override
    public void stopThread() {
        active = false;
        starting = false;
        // The interrupt wakes the thread if it is blocked in sleep or wait, so it can see the
        // cleared flags.
        interrupt();
    }

    @Override
    public boolean isActive() {
        // Polls every 100 of Thread.sleep's milliseconds until starting is false. In the code
        // shown only stopThread clears it, and an interrupt during the sleep is swallowed, so the
        // loop keeps waiting.
        while (starting) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return active;
    }

    public String getProperty(String name) {
        return System.getProperty(name);
    }

    public String getProperty(String name, String defValue) {
        return System.getProperty(name, defValue);
    }

    public String getModuleProperty(String name) {
        // Returns this fixed string whatever name is asked for. The two-argument form instead
        // reads a property keyed by moduleId.
        return "smgp";
    }

    public String getModuleProperty(String name, String defValue) {
        return System.getProperty(moduleId + "." + name, defValue);

    }


    public void logErrorNeedParam(String propName) {
    }

    public void logErrorNeedCommParam(String propName) {
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
