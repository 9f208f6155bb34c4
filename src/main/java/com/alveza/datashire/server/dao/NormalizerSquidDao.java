/*
 * Spring repository interface for normalizer squids and related lookups. It inserts and updates a
 * NormalizerSquid and reads loosely typed results as maps keyed by column name. Map results let
 * one query return mixed fields without a dedicated model class.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.NormalizerSquid;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface NormalizerSquidDao {
    int insertNormalizerSquid(NormalizerSquid normalizerSquid);

    int updateNormalizerSquid(NormalizerSquid normalizerSquid);

    Map<String, Object> findTransformationType(int transformationId);

    Map<String,Object> findSquidBySquidId(int squidId);

    List<Map<String, Object>> getNormalizer(@Param("map") Map<String, Object> map);
}
