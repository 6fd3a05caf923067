package com.quaronix.wepware.api;

/**
 * Listener type of MessageApi's dataListener field, which nothing sets or calls.
 */
public interface MessageListener {
}
