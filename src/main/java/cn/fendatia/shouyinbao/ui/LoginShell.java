/*
 * Provides the login window and acts as the view for LoginPresenter, which reports back through
 * loginSuccess or showError. The constructor wires the presenter, lays out the widgets at fixed
 * pixel bounds, sizes and centers the shell, and then tries an automatic login. Manual login
 * validates both fields, records the auto-login checkbox, and sends the username, the transformed
 * password and machine details; automatic login replays credentials stored as JSON in the
 * LOGIN_INFO option. On success the shell disposes itself and starts SmartPosShell on the same
 * Display.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.ComputerUtils;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.OptionsLoginInfo;
import cn.fendatia.shouyinbao.ui.contract.LoginContract;
import cn.fendatia.shouyinbao.ui.contract.model.LoginModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.LoginPresenter;
import cn.fendatia.shouyinbao.utils.MessageBoxUtil;
import cn.fendatia.shouyinbao.utils.SwtUIutils;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginShell extends Shell implements LoginContract.View {
    private Logger log = LoggerFactory.getLogger(LoginShell.class);
    private Text username_text;
    private Text password_text;
    private LoginPresenter presenter;
    private MessageBox messageBox;
    private Display mDisplay;
    Button btnCheckButton, loginButton;
    public LoginShell(Display display) {
        super(display, SWT.CLOSE | SWT.MIN | SWT.TITLE);
        this.mDisplay = display;
        setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        this.presenter = new LoginPresenter();
        // The presenter is set up before any widget exists, so autoLogin at the end of the
        // constructor can already call it.
        presenter.initVM(new LoginModel(), this);

        Composite composite = new Composite(this, SWT.NONE);
        composite.setBounds(0, 0, 387, 259);

        btnCheckButton = new Button(composite, SWT.CHECK);
        btnCheckButton.setBounds(155, 154, 98, 17);
        btnCheckButton.setText("自动登录");

        loginButton = new Button(composite, SWT.NONE);
        loginButton.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
        loginButton.setBounds(90, 184, 190, 32);
        loginButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                login(true);


            }
        });
        loginButton.setText("登录");

        username_text = new Text(composite, SWT.BORDER);
        username_text.setText("");
        username_text.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
        username_text.setBounds(155, 59, 167, 32);

        password_text = new Text(composite, SWT.PASSWORD | SWT.BORDER);
        password_text.setText("");
        password_text.setFont(SWTResourceManager.getFont("微软雅黑", 20, SWT.NORMAL));
        password_text.setBounds(155, 103, 167, 32);

        Label lblNewLabel_1 = new Label(composite, SWT.NONE);
        lblNewLabel_1.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
        lblNewLabel_1.setBounds(52, 106, 61, 29);
        lblNewLabel_1.setText("密码");

        Label lblNewLabel = new Label(composite, SWT.NONE);
        lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
        lblNewLabel.setBounds(52, 62, 61, 27);
        lblNewLabel.setText("用户名");

        createContents();
        // Runs last, after every widget exists, because it sets the checkbox and may fill both
        // text fields.
        autoLogin();

    }



    private void autoLogin() {
        Options options;
        try {
            options = OptionsDao.getOneByOption_id(DbOptionType.AUTO_LOGIN.getOption_id());
            if (options == null) {
                return;
            }
            // Boolean.valueOf yields true only for the text true in any letter case; a missing
            // value or any other text leaves the box unchecked and skips the login.
            btnCheckButton.setSelection(Boolean.valueOf(options.getOption_value()));
            String value = options.getOption_value();
            if (Boolean.parseBoolean(value)) {
                login(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * isCheckAutoLogin is true for a button press, which reads and checks the text fields, and
     * false for the automatic path, which uses the stored login info.
     */
    private void login(boolean isCheckAutoLogin) {

        try {

            // asyncExec queues each runnable on the UI thread in posting order, so the reset
            // queued in the finally block runs after this label change.
            mDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    loginButton.setText("登录中...");
                }
            });

            if (isCheckAutoLogin) {
                final String username = username_text.getText();
                // Trimming makes a whitespace-only username count as empty; the early return still
                // passes through finally, restoring the button label.
                if ((username == null) || ("".equals(username.trim()))) {
                    mDisplay.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxUtil.openErrorMessageBox(LoginShell.this, "用户名不可为空");
                        }
                    });
                    return;
                }
                final String passWord = password_text.getText();
                if ((passWord == null) || ("".equals(passWord.trim()))) {
                    mDisplay.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxUtil.openErrorMessageBox(LoginShell.this, "密码不可为空");
                        }
                    });
                    return;
                }
                // The checkbox state is saved before the login attempt, so it is kept whether or
                // not the presenter succeeds.
                OptionsDao.saveOrUpdateAutoLogin(this.btnCheckButton.getSelection());
                // The device code is passed twice, filling the positions that the stored branch
                // fills with its device code and channel id.
                presenter.login(username, ComputerUtils.getUpperCaseEncryption(passWord), ComputerUtils.getDeviceCode(), ComputerUtils.getDeviceCode(), ComputerUtils.getSysName());
            } else {
                Options options = OptionsDao.getOneByOption_id(DbOptionType.LOGIN_INFO.getOption_id());
                if (options != null) {
                    // The stored value is parsed with fastjson into OptionsLoginInfo, and its pass
                    // goes to the presenter as stored, without the getUpperCaseEncryption step
                    // applied to typed passwords.
                    OptionsLoginInfo optionsLoginInfo = JSON.parseObject(options.getOption_value(), OptionsLoginInfo.class);
                    username_text.setText(optionsLoginInfo.getUserName());
                    // The placeholder only shows that a password is present; this path never reads
                    // the password field.
                    password_text.setText("......");
                    presenter.login(optionsLoginInfo.getUserName(), optionsLoginInfo.getPass(), optionsLoginInfo.getDeviceCode(), optionsLoginInfo.getChannelId(), optionsLoginInfo.getDeviceSysVersion());
                }
            }
        } catch (Exception e) {
            // Any failure in validation, storage or the presenter call is printed and swallowed;
            // the finally block still restores the label.
            e.printStackTrace();
        } finally {
            mDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    loginButton.setText("登录");
                    }
            });
        }
    }



    @Override
    public void dispose() {
        super.dispose();
        // Ties the presenter's teardown to disposal, so closing the window from its title bar also
        // releases the presenter.
        presenter.onDestroy();
    }


    @Override
    public void showError(String message) {



        MessageBoxUtil.openErrorMessageBox(this, message);
    }

    protected void createContents() {
        setText("登录");
        setSize(393, 287);
        SwtUIutils.center(this);
    }

    @Override
    protected void checkSubclass() {

    }

    @Override
    public void loginSuccess() {
        presenter.onDestroy();
        // The login shell is disposed before the next shell starts on the same Display.
        dispose();
        BaseShell.start(mDisplay, new SmartPosShell(mDisplay));
    }

    @Override
    public Shell provideParent() {
        return this;
    }
}
