/*
 * Declares an ad consent manager type that has no members.
 */
package com.obnevex.vizmato.vizmato_ads;

public class DZAdConsentManager {}
