/*
 * Base for data models: shares the APIServiceManage singleton and one CompositeSubscription that
 * clear() unsubscribes, after which newly added subscriptions are unsubscribed immediately.
 */
package net.torromex.smartclass.teacher.base;

import net.torromex.smartclass.teacher.net.APIServiceManage;

import rx.subscriptions.CompositeSubscription;

public class BaseModel {


	protected APIServiceManage apiServiceManage = APIServiceManage.getInstance();
	protected CompositeSubscription compositeSubscription = new CompositeSubscription();


	protected BaseModel(){

	}

	protected void clear(){
		if(compositeSubscription != null){
			compositeSubscription.unsubscribe();
		}
	}

}
