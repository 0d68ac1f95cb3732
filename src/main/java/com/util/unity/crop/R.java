package com.util.unity.crop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
