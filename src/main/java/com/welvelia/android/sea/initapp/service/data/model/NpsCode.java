package com.welvelia.android.sea.initapp.service.data.model;

/**
 * Kind of a launch limit sent by the server: NPS limits drive the satisfaction survey.
 */
public enum NpsCode {
    NPS,
    OTHER
}
