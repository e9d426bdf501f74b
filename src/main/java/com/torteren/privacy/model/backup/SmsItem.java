package com.torteren.privacy.model.backup;

/**
 * One SMS of a backup list; only named as the element type of such lists.
 */
public class SmsItem {
}
