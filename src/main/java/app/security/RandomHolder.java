/*
 * A single SecureRandom instance, created when the class loads and shared through this static
 * field.
 */
package app.security;

import java.security.SecureRandom;

/** 进程级共享的安全随机源。 */
public abstract class RandomHolder {

    public static final SecureRandom random = new SecureRandom();
}
