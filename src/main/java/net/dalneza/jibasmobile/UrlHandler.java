/*
 * Appends a fresh random 12-character query to a URL, inserting a slash first unless the URL
 * already ends in .html or a slash.
 */
package net.dalneza.jibasmobile;

public class UrlHandler {
  public String modifyUrl(String uri) {
    RandomString randomString = new RandomString();
    String code = randomString.getRandomString();

    String modifUri;
    if (uri.endsWith(".html")) modifUri = uri + "?" + code;
    else if (!uri.endsWith("/")) modifUri = uri + "/?" + code;
    else modifUri = uri + "?" + code;

    return modifUri;
  }
}
