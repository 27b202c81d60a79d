/*
 * Lazily created singleton that only delegates to the given Checker; a null checker throws
 * NullPointerException.
 */
package cn.norrovia.idcheck;

/**
 * Runs a consumption through a Checker; true means the limit would be exceeded.
 */
class LimitChecker {

    private static LimitChecker instance;

    static LimitChecker getInstance() {
        if (instance == null) {
            instance = new LimitChecker();
        }
        return instance;
    }

    boolean check(Object obj, Checker checker) {
        return checker.checkConsumption(obj);
    }
}
