package app.bridarix.com.e4e.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.adapters.FoodMenuAdapter;
import app.bridarix.com.e4e.models.foodmenu.FoodMenuDaysList;

import com.bridarix.ladybird.R;

/**
 * The lint check on fragment constructors is suppressed. days reaches this fragment through its
 * constructor, which also keeps it in the arguments for a restored page.
 */
@SuppressLint("ValidFragment")
public class FoodMenuPagerFragment extends Fragment {

	FoodMenuDaysList days;

	/** A restored page is rebuilt through this one, from the arguments the other one stores. */
	public FoodMenuPagerFragment() {
	}

	public FoodMenuPagerFragment(FoodMenuDaysList days){

		this.days = days;
		Bundle args = new Bundle();
		args.putSerializable("days", days);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		days = (FoodMenuDaysList) getArguments().getSerializable("days");
		View rootView = inflater.inflate(R.layout.fragment_food_menu_pager, container, false);

		RecyclerView recyclerView = rootView.findViewById(R.id.food_menu_pager);
		// The RecyclerView's own size does not depend on its adapter contents.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		FoodMenuAdapter foodMenuAdapter = new FoodMenuAdapter(days, getActivity());
		recyclerView.setAdapter(foodMenuAdapter);

		return rootView;
	}

	@Override
	public 	void onResume(){
		super.onResume();


	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}
}
