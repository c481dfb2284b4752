/*
 * Wraps a user-profile response: ret, msg, and Data.bean, a User that holds account, name,
 * contact, count, balance and follow fields as public fields.
 */
package com.lorrenia.hzy.bean;

import java.io.Serializable;


public class UserDetail implements Serializable {

	public int ret;
	public String msg;
	public Data data;
	
	public class Data{
		public User bean;
	}
	
	/**
	 * User is an inner class that is not static, so constructing one in code needs an enclosing
	 * UserDetail instance, as in outer.new User().
	 */
	public class User{

		public int user_id;
        public String account;
        public String create_date;
        public String edit_date;
        public String name;
        public String image;
        public String phone;
        public String sex;
        public int class_id;
        public String is_del;
        public String introduce;
        public int praise;
        public String rolename;
        public String rank;
        public int des_num;
        /**
         * balance is a float, so it keeps only about seven significant digits.
         */
        public float balance;
        public int followNum;
        public int contribut;
        public String sort;
        /**
         * follow and isfollow are two separate booleans, and neither is derived from the other.
         */
        public boolean follow;
        public int recommend;
        public String signature;
        public boolean isfollow;
        public int point_rank;
        public int vermicelliNum;
		
	}
}
