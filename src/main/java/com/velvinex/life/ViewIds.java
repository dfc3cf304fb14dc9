/*
 * Re-exports R.id values as static final int constants so screens look up views through this
 * class. Most constants share the name of their R.id entry, but a few alias an id under another
 * name. The ids sit at the top level and in three nested holders, Id, Ids and id, which differ
 * only in case and plural, so a reference must name the exact holder. Every holder has a private
 * constructor and only constants, so none is ever instantiated.
 */
package com.velvinex.life;

/**
 * The view ids that the screens look up, under the names they use: each is the R.id of that view
 * in its layout.
 */
public final class ViewIds {
  /**
   * The private constructor keeps the class a namespace for constants only.
   */
  private ViewIds() {
  }

  /**
   * Top-level constants are read as ViewIds.name, with no holder in between.
   */
  public static final int bottomNavigation = R.id.bottomNavigation;
  /**
   * okButton aliases R.id.accept, so a screen asking for okButton gets the view declared as
   * accept. This line stops compiling if no layout declares accept any longer.
   */
  public static final int okButton = R.id.accept;
  public static final int toolbarTitle = R.id.toolbarTitle;
  public static final int userName = R.id.userName;

  /**
   * Id holds one constant, reached as ViewIds.Id.splashImage; it is a different class from
   * ViewIds.id and ViewIds.Ids.
   */
  public static final class Id {
    private Id() {
    }

    public static final int splashImage = R.id.splashImage;
  }

  /**
   * Ids holds most entries, and each equals the R.id of the same name except the aliases noted
   * below. A new view therefore needs a line here that uses its exact R.id name.
   */
  public static final class Ids {
    private Ids() {
    }

    /**
     * Names keep their layouts' mix of snake_case and camelCase because each is copied from its
     * R.id name.
     */
    public static final int add_sym_btn = R.id.add_sym_btn;
    public static final int add_sym_et = R.id.add_sym_et;
    public static final int allow_btn = R.id.allow_btn;
    public static final int ansTxt = R.id.ansTxt;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_ok = R.id.btn_ok;
    public static final int callButton = R.id.callButton;
    public static final int card_view = R.id.card_view;
    public static final int centimeter_layout = R.id.centimeter_layout;
    public static final int centimeter_picker = R.id.centimeter_picker;
    public static final int close = R.id.close;
    public static final int connectingImage = R.id.connectingImage;
    public static final int contentDesc = R.id.contentDesc;
    public static final int contentIcon = R.id.contentIcon;
    public static final int countryCodeText = R.id.countryCodeText;
    public static final int deny_btn = R.id.deny_btn;
    public static final int deviceConnectedOkButton = R.id.deviceConnectedOkButton;
    public static final int deviceConnectedText = R.id.deviceConnectedText;
    public static final int dropDownBtn = R.id.dropDownBtn;
    public static final int ecg_replace = R.id.ecg_replace;
    public static final int education_image = R.id.education_image;
    public static final int education_title = R.id.education_title;
    public static final int education_type_icon = R.id.education_type_icon;
    public static final int etSearch = R.id.etSearch;
    public static final int feet_inch_layout = R.id.feet_inch_layout;
    public static final int feet_picker = R.id.feet_picker;
    public static final int firstNameInput = R.id.firstNameInput;
    public static final int flSearch = R.id.flSearch;
    /**
     * headerText aliases R.id.monitoring_status, so the name screens use differs from the layout's
     * id.
     */
    public static final int headerText = R.id.monitoring_status;
    public static final int image_type = R.id.image_type;
    public static final int inches_picker = R.id.inches_picker;
    public static final int invalidOtpText = R.id.invalidOtpText;
    /**
     * iv_battery, tv_battery and tv_battery_percent are three separate ids, each forwarding its
     * own R.id.
     */
    public static final int iv_battery = R.id.iv_battery;
    public static final int kg_layout = R.id.kg_layout;
    public static final int kg_picker = R.id.kg_picker;
    public static final int lastNameInput = R.id.lastNameInput;
    public static final int lbs_layout = R.id.lbs_layout;
    public static final int lbs_picker = R.id.lbs_picker;
    public static final int llEmpty = R.id.llEmpty;
    public static final int loginButton = R.id.loginButton;
    public static final int loginDetailsEt = R.id.loginDetailsEt;
    public static final int notAbleToConnectText = R.id.notAbleToConnectText;
    /**
     * ok is separate from btn_ok here and from the top-level okButton; each forwards its own R.id
     * name, so they are three distinct ids.
     */
    public static final int ok = R.id.ok;
    public static final int ok_battery_optmisation_dialog = R.id.ok_battery_optmisation_dialog;
    public static final int otpLayout = R.id.otpLayout;
    public static final int otpSentText = R.id.otpSentText;
    public static final int otpView = R.id.otpView;
    public static final int patientsRecycler = R.id.patientsRecycler;
    public static final int permissionButton = R.id.permissionButton;
    public static final int picker_title = R.id.picker_title;
    public static final int questionTxt = R.id.questionTxt;
    public static final int recyclerView = R.id.recyclerView;
    public static final int resendOtpButton = R.id.resendOtpButton;
    public static final int rvQuestions = R.id.rvQuestions;
    public static final int rvTopView = R.id.rvTopView;
    public static final int scrollView = R.id.scrollView;
    public static final int selected_symptoms_list = R.id.selected_symptoms_list;
    public static final int statusText = R.id.statusText;
    public static final int submitButton = R.id.submitButton;
    public static final int symptom_name = R.id.symptom_name;
    public static final int symptoms_list = R.id.symptoms_list;
    public static final int termsCheckBox = R.id.termsCheckBox;
    public static final int termsConditionsText = R.id.termsConditionsText;
    public static final int time_stamp = R.id.time_stamp;
    public static final int timerText = R.id.timerText;
    public static final int topViewContainer = R.id.topViewContainer;
    public static final int tryAgainButton = R.id.tryAgainButton;
    public static final int tvNoData = R.id.tvNoData;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tv_battery = R.id.tv_battery;
    public static final int tv_battery_percent = R.id.tv_battery_percent;
    public static final int tv_firmware_version = R.id.tv_firmware_version;
    public static final int tv_hardware_version = R.id.tv_hardware_version;
    public static final int tv_mac = R.id.tv_mac;
    public static final int tv_patch_id = R.id.tv_patch_id;
    /**
     * These three names alias ECG-recording ids: validationBanner is R.id.rl_ecg_recording_info,
     * validationIcon is R.id.img_info and validationMessage is R.id.txt_ecg_record_status.
     */
    public static final int validationBanner = R.id.rl_ecg_recording_info;
    public static final int validationIcon = R.id.img_info;
    public static final int validationMessage = R.id.txt_ecg_record_status;
  }

  /**
   * The lower-case holder is reached as ViewIds.id.name; ViewIds.id.back and R.id.back hold the
   * same value, so either one finds the view.
   */
  public static final class id {
    private id() {
    }

    public static final int back = R.id.back;
    public static final int btnReScan = R.id.btnReScan;
    /**
     * closeButton, like close and btn_close in the Ids holder, forwards its own R.id name, so the
     * three are distinct ids.
     */
    public static final int closeButton = R.id.closeButton;
    public static final int contactSupportText = R.id.contactSupportText;
    public static final int content_view = R.id.content_view;
    public static final int deviceFoundImage = R.id.deviceFoundImage;
    public static final int deviceListTitle = R.id.deviceListTitle;
    public static final int header_view = R.id.header_view;
    public static final int imageview = R.id.imageview;
    public static final int noDeviceLayout = R.id.noDeviceLayout;
    public static final int patchImage = R.id.patchImage;
    public static final int patch_sensor_recyclerView = R.id.patch_sensor_recyclerView;
    public static final int playerBack = R.id.playerBack;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int scanningLayout = R.id.scanningLayout;
    public static final int searchingLayout = R.id.searchingLayout;
    public static final int title = R.id.title;
    public static final int tv_might_help = R.id.tv_might_help;
    public static final int videoPlayer = R.id.videoPlayer;
    public static final int wv = R.id.wv;
  }
}
