package com.zalvora.fighter.entity;

/**
 * Posted when a work is saved, so the works grid reloads.
 */
public class RefreshWorkEvent {
}
