/*
 * Exercises the profile DAO on one fresh server group: adding rows, ordering them, swapping
 * positions and pruning failed pings. The group's four profiles carry the protocols vmess, trojan,
 * socks and vless, with pings "120ms", "timeout", "45ms" and none. They show how each sort places
 * them and which rows survive each step.
 */
package com.evnoren.syna.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Builds a bare profile whose protocol doubles as its label in the order assertions, with the
     * given ping result, which may be null.
     */
    private static V2RayModel profile(String protocol, String ping) {
        V2RayModel model = new V2RayModel();
        model.setProtocol(protocol);
        model.setPingResult(ping);
        return model;
    }

    private static List<String> protocols(List<V2RayModel> models) {
        List<String> out = new ArrayList<>();
        for (V2RayModel m : models) out.add(m.getProtocol());
        return out;
    }

    @Test
    public void profilesOfAGroupSortSwapAndPrune() {
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        long groupId = db.serverGroupDao().insert(new ServerGroupModel("g", ""));
        V2RayModel.Dao dao = db.v2RayDao();
        // Positions start at 0 in an empty group, and after four adds the next one is 4.
        assertEquals(0, dao.getNextPosition(groupId));

        dao.addToGroup(profile("vmess", "120ms"), groupId);
        dao.addToGroup(profile("trojan", "timeout"), groupId);
        dao.addToGroup(profile("socks", "45ms"), groupId);
        dao.addToGroup(profile("vless", null), groupId);
        assertEquals(4, dao.getNextPosition(groupId));
        assertEquals(4, dao.countByGroup(groupId));

        assertEquals(List.of("vmess", "trojan", "socks", "vless"), protocols(dao.getByGroup(groupId)));
        assertEquals(List.of("socks", "trojan", "vless", "vmess"), protocols(dao.getByGroupSortedByName(groupId)));
        // The latency sort puts the numeric pings first, 45ms before 120ms, then the "timeout" row
        // and then the unpinged one, in insertion order.
        assertEquals(List.of("socks", "vmess", "trojan", "vless"), protocols(dao.getByGroupSortedByLatency(groupId)));

        List<V2RayModel> list = dao.getByGroup(groupId);
        // Swapping the first and last rows gives vless, trojan, socks, vmess, so vless is now
        // first and vmess last.
        dao.swapOrder(list.get(0), list.get(3));
        assertEquals("vless", dao.getFirstByGroup(groupId).getProtocol());
        assertEquals("vmess", dao.getLastByGroup(groupId).getProtocol());

        // the timeout goes, the pinged rows and the unpinged one stay
        dao.pruneInvalid(groupId);
        // Removing trojan, the only "timeout", leaves vless, socks, vmess in position order.
        assertEquals(List.of("vless", "socks", "vmess"), protocols(dao.getByGroup(groupId)));

        dao.clearPings(groupId);
        for (V2RayModel m : dao.getByGroup(groupId)) assertNull(m.getPingResult());

        dao.deleteByGroup(groupId);
        assertEquals(0, dao.countByGroup(groupId));
        // Deleting the group's profiles leaves the group row itself in place, still the last
        // group.
        assertEquals(groupId, db.serverGroupDao().getLast().id);
    }
}
