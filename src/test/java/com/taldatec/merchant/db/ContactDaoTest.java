/*
 * Exercises ContactDao, the store of recent contacts: save keys on the card number, while update
 * and delete key on the row that queryAll returns. Each test starts with a login result in
 * SessionStore and an opened DAO, and checks results by their order in queryAll.
 */
package com.taldatec.merchant.db;

import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.RecentContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactDaoTest {
    private ContactDao dao;

    @Before
    public void openForUser() {
        // The login result is stored before the DAO is built, and open is called before any query.
        LoginResult login = new LoginResult();
        login.loginId = "shop-owner@example.com";
        SessionStore.getInstance().setLoginResult(login);
        dao = new ContactDao(RuntimeEnvironment.getApplication());
        dao.open();
    }

    /**
     * Only card number and holder name are set, the two fields the tests read.
     */
    private static RecentContact contact(String card, String name) {
        RecentContact c = new RecentContact();
        c.bankAccNo = card;
        c.bankAccName = name;
        return c;
    }

    @Test
    public void saveInsertsNewCardsAndUpdatesAKnownCardInPlace() {
        dao.save(contact("6222000011112222", "张三"));
        dao.save(contact("6222000033334444", "李四"));
        // Saving a known card again replaces its name and keeps its place: two rows, with the
        // updated one still first.
        dao.save(contact("6222000011112222", "张三丰"));

        List<RecentContact> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals("张三丰", all.get(0).bankAccName);
        assertEquals("李四", all.get(1).bankAccName);
    }

    @Test
    public void updateAndDeleteGoByRowId() {
        dao.save(contact("6222000011112222", "张三"));
        dao.save(contact("6222000033334444", "李四"));
        // The row comes from queryAll, so it carries the row id that update and delete use.
        RecentContact first = dao.queryAll().get(0);

        first.bankAccName = "王五";
        dao.update(first);
        assertEquals("王五", dao.queryAll().get(0).bankAccName);

        // After the delete only the second card remains.
        dao.delete(first);
        List<RecentContact> left = dao.queryAll();
        assertEquals(1, left.size());
        assertEquals("李四", left.get(0).bankAccName);
    }
}
