/*
 * Copies the int "userId" extra from the launching intent into a PersonalPageActivity's field,
 * after looking up ARouter's SerializationService.
 */
package com.obtara.easylive.pages.personal.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.launcher.ARouter;

public class PersonalPageInjector {
    private SerializationService service;
    public void inject(Object object)
    {
        service = ARouter.getInstance().navigation(SerializationService.class);
        // The argument must be a PersonalPageActivity; any other object makes this cast throw
        // ClassCastException.
        PersonalPageActivity personalPageActivity = (PersonalPageActivity) object;
        // Keeps the current value when the intent carries no "userId" extra
        personalPageActivity.userId = personalPageActivity.getIntent().getIntExtra("userId",
                personalPageActivity.userId);
    }
}
