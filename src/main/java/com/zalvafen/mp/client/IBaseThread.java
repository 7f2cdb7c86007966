/*
 * Worker lifecycle that BaseModule drives, calling setModuleId before startThread on each worker.
 */
package com.zalvafen.mp.client;

public interface IBaseThread {
    public void startThread();

    public void stopThread();

    public boolean isActive();
    
    public void setModuleId(String moduleId);
}
