/*
 * Receives init2's error text, such as OfficialAuthentication's empty-url message.
 */
package cn.norrovia.idcheck;

/**
 * Tells the game why init2 could not start the check.
 */
public interface IdentityCheckCallback {

    void onResult(String result);
}
