package com.alveza.datashire.server.model;

import com.alveza.datashire.entity.DataMiningSquid;

/**
 * Normalizer squid (a data mining squid) for the server mappers; adds no fields.
 */
public class NormalizerSquid extends DataMiningSquid {
}
