/*
 * Builds 12-character strings whose characters are drawn independently and uniformly from 26
 * uppercase letters and 10 digits, using one Random per instance.
 */
package net.dalneza.jibasmobile;

import java.util.Random;

public class RandomString {
  private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
  private static final int RANDOM_STR_LENGTH = 12;
  Random random = new Random();

  private int getRandomNumber() {
    // nextInt(36) returns 0 to 35, and each of these is a valid index into CHARACTERS.
    return random.nextInt(CHARACTERS.length());
  }

  public String getRandomString() {
    StringBuffer randStr = new StringBuffer();
    for (int i = 0; i < RANDOM_STR_LENGTH; i++) {
      randStr.append(CHARACTERS.charAt(getRandomNumber()));
    }

    return randStr.toString();
  }
}
