/*
 * Result of a config save or reload: whether it succeeded and the message to show.
 */
package com.belneto.chattranslator.client;

import net.minecraft.network.chat.Component;

record ReloadFeedback(boolean success, Component message) {
}
