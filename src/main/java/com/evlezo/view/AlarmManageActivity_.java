/*
 * Extends AlarmManageActivity with view binding, click wiring, result routing and a launcher.
 * During onCreate a per-instance notifier is made the current one, so init_ registers this
 * activity on it, and the previous notifier is restored afterwards. Setting the content view then
 * fires that notifier, which runs onViewChanged. onViewChanged fills the inherited view fields
 * from the layout, attaches click listeners that forward to the inherited handler methods, and
 * finally calls init(). Results for request code 9 are unpacked into a MusicInfo for resultPick,
 * and IntentBuilder_ starts the screen from a context or from either kind of fragment.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.aigestudio.wheelpicker.WheelPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import me.evdenix.medionled.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import evdenix.me.player.MusicInfo;

public final class AlarmManageActivity_ extends AlarmManageActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra key under which a MusicInfo travels; onActivityResult reads the same text as a
     * literal, so both must change together.
     */
    public static final String MUSIC_INFO_EXTRA = "music info";
    /**
     * Owned by this instance and fired by all three setContentView overloads; init_ registers this
     * activity on it while it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier and returns the one
        // that was current, so the registration in init_ and anything super.onCreate registers
        // land on this instance's notifier; restoring the saved one right after limits the swap to
        // this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so the bound view fields are still
        // null throughout AlarmManageActivity.onCreate; this call is what triggers onViewChanged
        // and, with it, init().
        setContentView(R.layout.activity_alarm_mange);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // super runs first so the new hierarchy exists before the notifier looks views up; each
        // later call rebinds every field, re-attaches the listeners and runs init() again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same order as the layout-id overload.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Same order as the layout-id overload.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each factory picks the IntentBuilder_ constructor matching the caller, and that choice later
     * decides in startForResult who receives the result.
     */
    public static AlarmManageActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmManageActivity_.IntentBuilder_(context);
    }

    public static AlarmManageActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AlarmManageActivity_.IntentBuilder_(fragment);
    }

    public static AlarmManageActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AlarmManageActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The target type is inferred from the caller's cast, so a view of the wrong class fails
        // as a ClassCastException there, while an unknown id yields null.
        return ((T)(findViewById(id)));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the current layout leaves its field null rather than throwing, since
        // casting null succeeds.
        barTitle = ((Toolbar) hasViews.internalFindViewById(R.id.barTitle));
        imbActionLeft = ((ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft));
        txvTitle = ((TextView) hasViews.internalFindViewById(R.id.txvTitle));
        wpkAmPm = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkAmPm));
        wpkHour = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkHour));
        wpkMinute = ((WheelPicker) hasViews.internalFindViewById(R.id.wpkMinute));
        txvMusicName = ((TextView) hasViews.internalFindViewById(R.id.txvMusicName));
        txvSun = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvSun));
        txvMon = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvMon));
        txvTue = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvTue));
        txvWed = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvWed));
        txvThu = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvThu));
        txvFri = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvFri));
        txvSat = ((BGABadgeTextView) hasViews.internalFindViewById(R.id.txvSat));
        imvRed = ((CircleImageView) hasViews.internalFindViewById(R.id.imvRed));
        imvGreen = ((CircleImageView) hasViews.internalFindViewById(R.id.imvGreen));
        imvBlue = ((CircleImageView) hasViews.internalFindViewById(R.id.imvBlue));
        imvYellow = ((CircleImageView) hasViews.internalFindViewById(R.id.imvYellow));
        imvWhite = ((CircleImageView) hasViews.internalFindViewById(R.id.imvWhite));
        btnCancel = ((Button) hasViews.internalFindViewById(R.id.btnCancel));
        btnOk = ((Button) hasViews.internalFindViewById(R.id.btnOk));
        {
            // Each listener is attached only when the view exists and just forwards to the
            // inherited handler; the anonymous class reaches the outer instance, so the handlers
            // see the fields bound above.
            View view = hasViews.internalFindViewById(R.id.imbActionLeft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.imbActionLeftClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvMusicName);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvMusicNameClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvSun);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvSunClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvMon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvMonClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvTue);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvTueClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvWed);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvWedClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvThu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvThuClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvFri);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvFriClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.txvSat);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.txvSatClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imvRed);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.imvRedClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imvGreen);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.imvGreenClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imvBlue);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.imvBlueClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imvYellow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.imvYellowClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imvWhite);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.imvWhiteClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnCancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.btnCancelClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnOk);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmManageActivity_.this.btnOkClicked();
                    }

                }
                );
            }
        }
        // init() runs last, after every field and listener above is in place, so it may use any
        // bound view.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the parent activity still sees every request code, including 9.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 9 is unpacked here; every other code falls through to default and
            // is handled only by super.
            case 9:
                Bundle extras;
                // A null intent, or one without extras, becomes an empty Bundle, so getParcelable
                // returns null instead of throwing; for example, a picker that finishes with no
                // data reaches resultPick with its resultCode and a null MusicInfo.
                if (data!= null) {
                    if (data.getExtras()!= null) {
                        extras = (data.getExtras());
                    } else {
                        extras = (new Bundle());
                    }
                } else {
                    extras = (new Bundle());
                }
                resultPick(resultCode, ((MusicInfo) extras.getParcelable("music info")));
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the launch intent. At most one of the two fragment fields is set, chosen by the
     * constructor, and that field decides in startForResult which component gets the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmManageActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmManageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity supplies the context for the intent, so the fragment
            // needs to be attached when this runs.
            super(fragment.getActivity(), AlarmManageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmManageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is bound to the builder's context, not to the fragment.
            return new PostActivityStarter(context);
        }

    }

}
