/*
 * Strategy that tells whether one consumption, passed as any object, would exceed a limit.
 */
package cn.norrovia.idcheck;

/**
 * Decides whether a consumption goes over a limit.
 */
interface Checker {

    boolean checkConsumption(Object obj);
}
