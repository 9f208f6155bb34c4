package com.alveza.datashire.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alveza.datashire.SystemDbSupport;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.utility.CommonConsts;

import org.junit.BeforeClass;
import org.junit.Test;

/** Licence rule L3: a squid insert may not take the count past CommonConsts.MaxSquidCount. */
public class SquidDaoImplTest {

    @BeforeClass
    public static void systemDb() throws Exception {
        SystemDbSupport.prepare();
    }

    private static int squidCount(IRelationalDataManager dm) throws Exception {
        return ((Number) dm.query2Object(true, "select count(*) CNT from ds_squid", null).get("CNT")).intValue();
    }

    private static Squid squid(String name) {
        Squid s = new Squid();
        s.setName(name);
        return s;
    }

    @Test
    public void insertPastMaxSquidCountThrowsAndAddsNothing() throws Exception {
        IRelationalDataManager dm = DataAdapterFactory.getDefaultDataManager();
        int saved = CommonConsts.MaxSquidCount;
        dm.openSession();
        try {
            ISquidDao dao = new SquidDaoImpl(dm);
            int count = squidCount(dm);
            CommonConsts.MaxSquidCount = count + 1;
            assertTrue(dao.insert2(squid("last-allowed")) > 0);
            try {
                dao.insert2(squid("one-too-many"));
                fail("no BeyondSquidException at the maximum");
            } catch (BeyondSquidException expected) {
            }
            assertEquals(count + 1, squidCount(dm));
        } finally {
            CommonConsts.MaxSquidCount = saved;
            dm.rollback();
            dm.closeSession();
        }
    }
}
