/*
 * Binds drug categories to list rows that show a category image and, when the category has
 * medicines, a horizontal strip of those medicines with a footer cell. getView recycles rows
 * through a holder kept in the row tag, loads the image through BaseRequest, and builds a fresh
 * DrugRecyclerViewAdapter on every bind. Tapping a strip item opens that medicine's detail screen,
 * and tapping the footer opens the search list for the whole category.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.drugstore.GoodsDetailActivity;
import com.rendaro.nethospital.activity.drugstore.SearchDrugListActivity;
import com.rendaro.nethospital.data.CategoryMedicine;
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

@Deprecated
public class CategoryMedicineAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read on every call, so a null list makes getCount throw.
	 */
	private List<CategoryMedicine> categoryMedicines;

	public CategoryMedicineAdapter(Context context,
			List<CategoryMedicine> categoryMedicines) {
		super();
		this.context = context;
		this.categoryMedicines = categoryMedicines;
	}

	@Override
	public int getCount() {
		return categoryMedicines.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryMedicines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryMedicineViewHolder holder;
		// The three child views are looked up once per inflated row and kept in the tag, so a
		// recycled row skips findViewById.
		if (convertView == null) {
			holder = new CategoryMedicineViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_drug_sort, null);
			holder.medicineImage = (ImageView) convertView
					.findViewById(R.id.iv_medicine_img);
			holder.maskImage = (ImageView) convertView
					.findViewById(R.id.iv_zhezhao_img);
			holder.medicineRecyclerView = (RecyclerView) convertView
					.findViewById(R.id.recyclerview);
			convertView.setTag(holder);
		} else {
			holder = (CategoryMedicineViewHolder) convertView.getTag();
		}

		final CategoryMedicine categoryMedicine = categoryMedicines
				.get(position);

		// TextUtils.isEmpty treats null as empty, so a missing image address skips the load and
		// shows the default product icon, which also clears any image left on a recycled row.
		if (!TextUtils.isEmpty(categoryMedicine.getCategoryImage())) {
			BaseRequest request = new BaseRequest();
			request.loadImage(MyApplication.getAppContext(), categoryMedicine.getCategoryImage(),
					holder.medicineImage, R.drawable.ico_morenchanpin,
					R.drawable.ico_morenchanpin);
		} else {
			holder.medicineImage.setImageResource(R.drawable.ico_morenchanpin);
		}

		if (categoryMedicine.getMedicineList() != null
				&& categoryMedicine.getMedicineList().size() > 0) {

			// Layout manager, adapter and listeners are replaced on every bind, so a recycled row
			// shows the current category's medicines and its clicks act on the current category.
			holder.medicineRecyclerView
					.setLayoutManager(new LinearLayoutManager(
							MyApplication.getAppContext(), LinearLayoutManager.HORIZONTAL,
							false));
			DrugRecyclerViewAdapter adapter = new DrugRecyclerViewAdapter(
					context, categoryMedicine.getMedicineList());
			final View view = View.inflate(MyApplication.getAppContext(), R.layout.see_all,
					null);
			adapter.setSeeAllClickListener(new DrugRecyclerViewAdapter.OnSeeAllClickListener() {
				@Override
				public void onSeeAllClick(View v, int position) {
					// Opens the search list for this category, passing its name and id.
					SearchDrugListActivity.start(context, 100,
							categoryMedicine.getCategoryName(), categoryMedicine
									.getCategoryId());
				}
			});
			adapter.setFooterView(view);
			adapter.setItemClickListener(new DrugRecyclerViewAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					// position is the strip adapter's index and is used directly as the index into
					// the category's medicine list; the element is cast to Drug to read its
					// medicine id.
					GoodsDetailActivity.start(context, ((Drug) categoryMedicine
							.getMedicineList().get(position)).getMedicineId());
				}
			});
			holder.medicineRecyclerView.setAdapter(adapter);
			holder.medicineRecyclerView.setVisibility(View.VISIBLE);
			holder.maskImage.setVisibility(View.VISIBLE);
		} else {
			// A null or empty medicine list hides both the strip and the mask image, leaving only
			// the category image.
			holder.maskImage.setVisibility(View.GONE);
			holder.medicineRecyclerView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class CategoryMedicineViewHolder {
		ImageView medicineImage;
		ImageView maskImage;
		RecyclerView medicineRecyclerView;
	}

}
