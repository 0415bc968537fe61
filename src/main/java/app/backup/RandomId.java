/*
 * Produces random ids from 130 SecureRandom bits written in base 32, at most 26 characters long.
 */
package app.backup;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class RandomId {
    private SecureRandom random = new SecureRandom();

    public String nextId() {
        return new BigInteger(130, random).toString(32);
    }
}
