// Stands in for React Native's OpenSourceMergedSoMapping, the so mapping handed to SoLoader.
package com.facebook.react.soloader

object OpenSourceMergedSoMapping
