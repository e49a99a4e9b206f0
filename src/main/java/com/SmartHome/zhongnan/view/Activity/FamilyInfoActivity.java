/*
 * Shows one family's details and turns taps into presenter actions: exit, invite, rename, transfer
 * and delete. onCreate installs a FamilyInfoPresenter, binds the views, then asks the presenter to
 * load the family and its members. The presenter answers through the FamilyInfoContract.View
 * setters lower down, which fill the name, username, avatar and empty-state views. onClick builds
 * chains of MAlertDialogs; each checks its input before handing one call to the presenter. A tap
 * counter and an unlock flag, both fields shared with onClick, decide whether the family menu
 * offers the transfer entry. That entry appears only after a password dialog that is reached by
 * repeated taps on family_ll.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.FamilyInfoContract;
import com.SmartHome.zhongnan.presenter.FamilyInfoPresenter;
import com.SmartHome.zhongnan.util.GlideCircleTransform;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Acts as the View half of the family-info contract and as the click listener for its own views,
 * so the screen's UI state lives in the fields below.
 */
public class FamilyInfoActivity extends BaseActivity implements FamilyInfoContract.View, View.OnClickListener {

    private TextView tvFamilyName, tvName, tvUsername, tvEmpty;
    private CircleImageView ivHead;

    /**
     * Public, unlike the other view fields, but bound in initUI like the rest.
     */
    public ListView lvChild;

    private Button btnExitFamily, btnInvite;

    private ImageView ivFamilyMenu;

    private LinearLayout family_ll;
    /**
     * Counts taps on family_ll from 0 up to 9. It returns to 0 when the password succeeds, when
     * the cancel button is pressed, or when the dialog's key listener fires.
     */
    private int number=0;
    private String manager_pass="1008611";
    /**
     * Set to true only after a correct manager password and never set back to false in this class.
     * Once unlocked, every later family menu in this activity instance shows the transfer button.
     */
    private boolean isshow=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set before any getPresenter() call. initUI runs before the presenter
        // calls, so the view fields are already bound if the presenter answers through the setters
        // right away.
        setPresenter(new FamilyInfoPresenter());
        setContentView(R.layout.activity_family_info);
        initUI();
        getPresenter().getFamily();
        getPresenter().initOnItemClickListener();
        getPresenter().initFamilyMember();
        getPresenter().getFamilyMember();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_ll:
                // the tenth tap asks for the manager password
                if(number==9){
                  // Touching outside cannot close this dialog, so it ends only through the key
                  // listener or its buttons. Each of these resets the counter except a wrong or
                  // empty entry.
                  final View v1=LayoutInflater.from(FamilyInfoActivity.this).inflate(R.layout.
                            layout_manager_pass, null);
                    final EditText editText=(EditText) v1.findViewById(R.id.etManagerPw);
                    new MAlertDialog.Builder(FamilyInfoActivity.this).setTitle(R.string.manager_pw).
                            setContentView(v1)
                            .setCanceledOnTouchOutside(false)
                            .setOnKeyBackListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning false leaves the key event unconsumed, so the
                                    // dialog's default key handling still runs after the counter
                                    // is reset.
                                    number=0;
                                    return false;
                                }
                            })
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String editpass=editText.getText().toString().trim();
                                    // An empty entry and a wrong one each only show a toast.
                                    // number stays at 9 and isshow stays false.
                                    if(!"".equals(editpass)){
                                        if(editpass.equals(manager_pass)){
                                            // Unlocks the transfer-family button in the menu built
                                            // by the ivFamilyMenu case.
                                            isshow=true;
                                            number=0;
                                            dialog.dismiss();
                                        }else {
                                            showToast(getString(R.string.pass_error));
                                        }
                                    }else{
                                        showToast(getString(R.string.finger_pw_et));
                                    }
                                }
                            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            number=0;
                        }
                    }).create().show();
                } else{
                    number++;
                }
                break;
            case R.id.btnExitFamily:
                // The confirmation names the current family, taken from the presenter. Exit runs
                // only from the positive button; the negative button just closes the dialog.
                new MAlertDialog.Builder(this).setTitle(R.string.exit_family).setMessage("确定退出家庭[" + getPresenter().getFamilyName() + "]吗？")
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPresenter().exit();
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                break;
            case R.id.btnInvite:
                // Invite has no confirmation step and goes straight to the presenter.
                getPresenter().invite();
                break;
            case R.id.ivFamilyMenu:
                // The family menu is built fresh on every tap, so the isshow check below is
                // evaluated again each time the menu opens. Each menu action first dismisses the
                // menu dialog and then opens its own dialog.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_family_menu, null);
                final MAlertDialog dialog = new MAlertDialog.Builder(this).setContentView(view)
                        .setCanceledOnTouchOutside(true).create();
                ((Button) view.findViewById(R.id.btnEditFamilyName)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        View v = getLayoutInflater().inflate(R.layout.layout_gateway_name, null);
                        final EditText etName = (EditText) v.findViewById(R.id.etGatewayName);
                        etName.setText(getPresenter().getFamilyName());
                        // Puts the cursor after the prefilled name; for example, a 6-character
                        // name gives selection index 6.
                        etName.setSelection(getPresenter().getFamilyName().length());
                        etName.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Clears the empty-name error as soon as the user types.
                                etName.setError(null);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        new Tools().setEditTextInhibitInputSpeChat(FamilyInfoActivity.this, etName);
                        new MAlertDialog.Builder(FamilyInfoActivity.this).setTitle(R.string.input_family_name).setContentView(v)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int which) {
                                        String familyName = etName.getText().toString().trim();
                                        // Empty input only sets an error on the field and does not
                                        // dismiss the dialog. A non-empty name that matches the
                                        // current one closes the dialog without a presenter call,
                                        // so editFamilyName runs only for a new, non-empty name.
                                        if (!"".equals(familyName)) {

                                            dialoginterface.dismiss();
                                            if (!familyName.equals(getPresenter().getFamilyName())) {
                                                getPresenter().editFamilyName(familyName);
                                            }
                                        } else {
                                            etName.setError(getString(R.string.family_name_empty));
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null).create().show();
                    }
                });
                Button btn=(Button) view.findViewById(R.id.btnTransferFamily);
                // Without the password unlock, the button's parent row is hidden rather than the
                // button alone, and no click listener is attached.
                if(!isshow){
                    ((View) btn.getParent()).setVisibility(View.GONE);
                }else {

                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            View v = LayoutInflater.from(FamilyInfoActivity.this).inflate(R.layout.layou_transfer_family, null);
                            final EditText etPhone = (EditText) v.findViewById(R.id.etPhone);
                            final EditText etEnsurePhone = (EditText) v.findViewById(R.id.etEnsurePhone);
                            new MAlertDialog.Builder(FamilyInfoActivity.this).setTitle(R.string.btn_change_master).setContentView(v)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface v, int s) {
                                            // The checks run in order and stop at the first
                                            // failure: empty first field, empty second field, then
                                            // a mismatch. For example, entering 123 and 124 marks
                                            // the second field with username_not_same.
                                            final String phone = etPhone.getText().toString().trim();
                                            if ("".equals(phone)) {
                                                etPhone.setError(getString(R.string.username_empty));
                                                return;
                                            }
                                            String ensurePhone = etEnsurePhone.getText().toString().trim();
                                            if ("".equals(ensurePhone)) {
                                                etEnsurePhone.setError(getString(R.string.username_empty));
                                                return;
                                            }
                                            if (!phone.equals(ensurePhone)) {
                                                etEnsurePhone.setError(getString(R.string.username_not_same));
                                                return;
                                            }
                                            v.dismiss();
                                            // A second, count-down confirmation guards the
                                            // transfer. The phone captured from the first field is
                                            // the value passed to transferFamily.
                                            new MAlertDialog.Builder(FamilyInfoActivity.this).setTitle(R.string.btn_change_master)
                                                    .setMessage(R.string.ensure_transfer_family)
                                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            getPresenter().transferFamily(phone);
                                                        }
                                                    }).setNegativeButton(R.string.btn_cancel, null)
                                                    .setCountDown(true).create().show();
                                        }
                                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
                        }
                    });
                }
                ((Button) view.findViewById(R.id.btnDeleteFamily)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Deletion also needs a confirmation, and the presenter is called only
                        // from its positive button.
                        new MAlertDialog.Builder(FamilyInfoActivity.this).setTitle(R.string.btn_delete_family)
                                .setMessage(R.string.ensure_delete_family)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int s) {
                                        dialogInterface.dismiss();
                                        getPresenter().deleteFamily();
                                    }
                                }).setNegativeButton(R.string.btn_cancel, null).create().show();
                    }
                });
                // The menu is shown only after every button in it has been wired.
                dialog.show();
                break;
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    private void initUI() {
        tvFamilyName = (TextView) findViewById(R.id.tvFamilyName);
        tvName = (TextView) findViewById(R.id.tvName);
        tvUsername = (TextView) findViewById(R.id.tvUsername);
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        lvChild = (ListView) findViewById(R.id.lvChild);
        btnExitFamily = (Button) findViewById(R.id.btnExitFamily);
        btnInvite = (Button) findViewById(R.id.btnInvite);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ivFamilyMenu = (ImageView) findViewById(R.id.ivFamilyMenu);
        family_ll = (LinearLayout) findViewById(R.id.family_ll);
        // Makes this activity the click listener for family_ll, so its taps reach the counter case
        // in onClick.
        family_ll.setOnClickListener(this);
    }

    @Override
    public FamilyInfoPresenter getPresenter() {
        // The cast holds because onCreate installs a FamilyInfoPresenter.
        return (FamilyInfoPresenter) super.getPresenter();
    }

    @Override
    public void setFamilyName(String familyName) {
        tvFamilyName.setText(familyName);
    }

    @Override
    public void setUsername(String username) {
        tvUsername.setText(username);
    }

    @Override
    public void setName(String nickname) {
        tvName.setText(nickname);
    }

    @Override
    public void setHead(String path) {
        // Skipping both memory and disk cache forces a fresh load every time, so a new avatar
        // stored under the same path is shown. On a load failure, avatar_1 is displayed.
        Glide.with(this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().error(R.mipmap.avatar_1).into(ivHead);
    }

    public void setHead(byte[] ss) {
        // Loads raw image bytes with the application context, applying CenterCrop first and then
        // GlideCircleTransform, again with both caches skipped.
        Glide.with(this.getApplicationContext()).load(ss).dontAnimate().transform(new BitmapTransformation[]{new CenterCrop(this), new GlideCircleTransform(this)})
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivHead);
    }

    public void setHeadUrl(String url) {
        GlideImgManager.loadImage(this, url, ivHead);
    }

    @Override
    public void sethead(int res) {
        ivHead.setImageResource(R.mipmap.avatar_1);
    }

    @Override
    public void setIsMyFamily(boolean isMyFamily) {
        // Only the not-mine case changes visibility: invite and the menu are hidden and exit is
        // shown. For true, the layout's initial visibility is kept.
        if (!isMyFamily) {
            btnInvite.setVisibility(View.GONE);
            btnExitFamily.setVisibility(View.VISIBLE);
            ivFamilyMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }
}
