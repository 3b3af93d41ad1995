/*
 * Collects merchant registration data: contact, business, identity and bank-account details, plus
 * an ImageResource of document image URLs. Every string field starts as "" rather than null, so
 * unset fields come out empty. is_encrypt starts at "1", and the two un_ fields carry preset label
 * text. The constructor sets service_type and blanks app_key. Its own version field hides
 * BaseRequest's version, and getVersion/setVersion are overridden to use it.
 */
package com.dalneren.silupaymr.entry;

/**
 * 注册请求参数
 *
 */
public class RegisterRequest extends BaseRequest{
	
	private static final long serialVersionUID = -5760665231078746485L;
	
	/**
	 * With these "" defaults, the getters return empty strings until a value is set. No setter
	 * checks its argument, though, so null can still be stored.
	 */
	private String mobile = "";
	private String verify_code = "";
	private String merchant_name = "";
	private String addr = "";
	private String biz_scope = "";
	private String terminal_no = "";
	private String merchant_type = "";
	private String real_name = "";
	/**
	 * cred_no and card_no are stored as given; nothing in this class encodes them. is_encrypt is
	 * only a value carried alongside them.
	 */
	private String cred_no = "";
	private String biz_license_no = "";
	private String tax_reg_card_no = "";
	private String org_code = "";
	private String act_permit_no = "";
	private String desc = "";
	private String act_type = "";
	private String bank_name = "";
	private String province = "";
	private String city = "";
	private String bank_branch = "";
	private String card_no = "";
	/**
	 * This is the one object field with no default; it stays null until setUn_sign_map is called.
	 */
	private ImageResource un_sign_map;
	/**
	 * Hides BaseRequest's version; the overridden accessors below read and write this field
	 * instead.
	 */
	private String version = "";
	/**
	 * A plain string defaulting to "1". Nothing here checks what value gets set.
	 */
	private String is_encrypt = "1";
	
	public String getIs_encrypt() {
		return is_encrypt;
	}

	public void setIs_encrypt(String is_encrypt) {
		this.is_encrypt = is_encrypt;
	}
	/**
	 * Both un_ fields start with preset Chinese label text, and their setters can overwrite it.
	 */
	private String un_bankInfo = "开户行";
	private String un_city_info = "开户行所属省市";
	
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getBiz_scope() {
		return biz_scope;
	}

	public void setBiz_scope(String biz_scope) {
		this.biz_scope = biz_scope;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getMerchant_type() {
		return merchant_type;
	}

	public void setMerchant_type(String merchant_type) {
		this.merchant_type = merchant_type;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getCred_no() {
		return cred_no;
	}

	public void setCred_no(String cred_no) {
		this.cred_no = cred_no;
	}

	public String getBiz_license_no() {
		return biz_license_no;
	}

	public void setBiz_license_no(String biz_license_no) {
		this.biz_license_no = biz_license_no;
	}

	public String getTax_reg_card_no() {
		return tax_reg_card_no;
	}

	public void setTax_reg_card_no(String tax_reg_card_no) {
		this.tax_reg_card_no = tax_reg_card_no;
	}

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public String getAct_permit_no() {
		return act_permit_no;
	}

	public void setAct_permit_no(String act_permit_no) {
		this.act_permit_no = act_permit_no;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAct_type() {
		return act_type;
	}

	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBank_branch() {
		return bank_branch;
	}

	public void setBank_branch(String bank_branch) {
		this.bank_branch = bank_branch;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public ImageResource getUn_sign_map() {
		return un_sign_map;
	}

	public void setUn_sign_map(ImageResource un_sign_map) {
		this.un_sign_map = un_sign_map;
	}

	/**
	 * Because of the override, calls through a BaseRequest reference return this field, which
	 * defaults to "", not the inherited version.
	 */
	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * A static getter for the serialVersionUID constant. Calling it has no effect on
	 * serialization.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUn_bankInfo() {
		return un_bankInfo;
	}

	public void setUn_bankInfo(String un_bankInfo) {
		this.un_bankInfo = un_bankInfo;
	}

	public String getUn_city_info() {
		return un_city_info;
	}

	public void setUn_city_info(String un_city_info) {
		this.un_city_info = un_city_info;
	}

	/**
	 * Fixes service_type to the registration service and sets app_key to "", whatever BaseRequest
	 * had put there.
	 */
	public RegisterRequest(){
		service_type = "dalneren.pos.merchant.register";
		app_key = "";
	}

	/**
	 * A non-static inner class, created as request.new ImageResource(), and each instance keeps a
	 * reference to that request. Its fields are package-private, so code in this package can set
	 * them without the setters. It has no toString of its own, so un_sign_map prints as Object's
	 * default class name and hash.
	 */
	public class ImageResource{
		String cred_img_url_a;
		String cred_img_url_b;
		String cred_img_url_c;
		String cred_img_url_d;
		String business_license;
		String tax_card;
		String organ_card;
		String account_openlice;
		public String getCred_img_url_a() {
			return cred_img_url_a;
		}
		public void setCred_img_url_a(String cred_img_url_a) {
			this.cred_img_url_a = cred_img_url_a;
		}
		public String getCred_img_url_b() {
			return cred_img_url_b;
		}
		public void setCred_img_url_b(String cred_img_url_b) {
			this.cred_img_url_b = cred_img_url_b;
		}
		public String getCred_img_url_c() {
			return cred_img_url_c;
		}
		public void setCred_img_url_c(String cred_img_url_c) {
			this.cred_img_url_c = cred_img_url_c;
		}
		public String getCred_img_url_d() {
			return cred_img_url_d;
		}
		public void setCred_img_url_d(String cred_img_url_d) {
			this.cred_img_url_d = cred_img_url_d;
		}
		public String getBusiness_license() {
			return business_license;
		}
		public void setBusiness_license(String business_license) {
			this.business_license = business_license;
		}
		public String getTax_card() {
			return tax_card;
		}
		public void setTax_card(String tax_card) {
			this.tax_card = tax_card;
		}
		public String getOrgan_card() {
			return organ_card;
		}
		public void setOrgan_card(String organ_card) {
			this.organ_card = organ_card;
		}
		public String getAccount_openlice() {
			return account_openlice;
		}
		public void setAccount_openlice(String account_openlice) {
			this.account_openlice = account_openlice;
		}
	}

	@Override
	public String toString() {
		// Leaves out mobile, is_encrypt, un_bankInfo and un_city_info. It prints cred_no and
		// card_no as stored, and version is this class's own field.
		return "RegisterRequest [verify_code=" + verify_code + ", merchant_name=" + merchant_name + ", addr=" + addr
				+ ", biz_scope=" + biz_scope + ", terminal_no=" + terminal_no + ", merchant_type=" + merchant_type
				+ ", real_name=" + real_name + ", cred_no=" + cred_no + ", biz_license_no=" + biz_license_no
				+ ", tax_reg_card_no=" + tax_reg_card_no + ", org_code=" + org_code + ", act_permit_no=" + act_permit_no
				+ ", desc=" + desc + ", act_type=" + act_type + ", bank_name=" + bank_name + ", province=" + province
				+ ", city=" + city + ", bank_branch=" + bank_branch + ", card_no=" + card_no + ", un_sign_map="
				+ un_sign_map + ", version=" + version + "]";
	}
}
