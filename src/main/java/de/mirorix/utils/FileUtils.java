package de.mirorix.utils;

/**
 * File helpers.
 */
public class FileUtils {

  /**
   * Makes a safe file name: every character but letters, digits, '.', '-' and '_' becomes '_', so
   * distinct names such as "a b" and "a/b" map to one file.
   */
  public static String generateFilename(String name) {
    return name.replaceAll("[^A-Za-z0-9._-]", "_");
  }
}
